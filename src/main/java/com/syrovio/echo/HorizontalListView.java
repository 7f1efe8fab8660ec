package com.syrovio.echo;

/**
 * The type of AddTextToTemplate's three horizontal list fields, which nothing assigns: the
 * editor's lists are HorizontalScrollViews.
 */
public class HorizontalListView {
}
