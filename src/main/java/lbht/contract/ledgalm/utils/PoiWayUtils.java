/*
 * Declares an empty public class with no fields or methods.
 */
package lbht.contract.ledgalm.utils;

public class PoiWayUtils {
}
