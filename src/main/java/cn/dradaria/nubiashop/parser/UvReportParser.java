/*
 * Declares an empty class with no members.
 */
package cn.dradaria.nubiashop.parser;

public class UvReportParser {
}
