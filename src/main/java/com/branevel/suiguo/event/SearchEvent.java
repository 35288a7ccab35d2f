/*
 * Event class with no fields or methods beyond the default constructor.
 */
package com.branevel.suiguo.event;

public class SearchEvent {
}
