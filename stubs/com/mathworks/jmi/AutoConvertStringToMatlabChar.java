/*
 * Stand-in for the host's marker interface: a class that implements it has its Java strings
 * handed to the host's language as character arrays. The host can't be had here.
 */
package com.mathworks.jmi;

public interface AutoConvertStringToMatlabChar {
}
