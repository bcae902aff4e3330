/*
 * Empty Serializable type with no fields or methods.
 */
package cn.dradaria.nubiashop.model;

import java.io.Serializable;

public class SystemMessage implements Serializable {
}
