/*
 * Stand-in for the host's facts about its language: the host can't be had here.
 */
package com.mathworks.jmi;

import java.util.Arrays;
import java.util.List;

public class MatlabLanguage {

    // The keywords of the host's language, which can't name a variable
    private static final List<String> KEYWORDS = Arrays.asList("break", "case", "catch",
            "classdef", "continue", "else", "elseif", "end", "for", "function", "global", "if",
            "otherwise", "parfor", "persistent", "return", "spmd", "switch", "try", "while");

    private MatlabLanguage() {
    }

    /**
     * A variable name is a letter, then letters, digits or underscores, at most 63 characters in
     * all, and not a keyword.
     */
    public static boolean isValidVariableName(String name) {
        return name.matches("[A-Za-z][A-Za-z0-9_]{0,62}") && !KEYWORDS.contains(name);
    }
}
