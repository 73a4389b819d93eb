/*
 * Declares an empty class that has only a no-argument constructor and holds no state.
 */
package com.mathworks.toolbox.database;

import com.mathworks.jmi.AutoConvertStringToMatlabChar;

public class closeTheDatabaseConnection implements AutoConvertStringToMatlabChar {

    public closeTheDatabaseConnection () {}
}
