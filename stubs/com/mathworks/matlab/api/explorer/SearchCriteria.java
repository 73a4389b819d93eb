/*
 * Stand-in for the host's file browser search criteria: the host can't be had here. The code
 * only names the type.
 */
package com.mathworks.matlab.api.explorer;

public class SearchCriteria {
}
