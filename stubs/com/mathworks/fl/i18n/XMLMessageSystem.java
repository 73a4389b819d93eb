/*
 * Stand-in for the host's message catalogs: the host can't be had here. A catalog named
 * "product:catalog" is read as the resource bundle product/catalog.properties on the class path.
 */
package com.mathworks.fl.i18n;

import java.util.ResourceBundle;

public class XMLMessageSystem {

    private XMLMessageSystem() {
    }

    public static ResourceBundle getBundle(String catalog) {
        return ResourceBundle.getBundle(catalog.replace(':', '/'));
    }
}
