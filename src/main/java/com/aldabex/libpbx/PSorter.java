package com.aldabex.libpbx;

public interface PSorter
{
	// Compares two objects for sorting
    public int Compare(Object first, Object second);
}
