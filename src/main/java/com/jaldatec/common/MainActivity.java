/*
 * Empty subclass of Activitiy that Main extends; it adds no members of its own.
 */
package com.jaldatec.common;

import com.google.android.app.Activitiy;

public class MainActivity extends Activitiy{
}
