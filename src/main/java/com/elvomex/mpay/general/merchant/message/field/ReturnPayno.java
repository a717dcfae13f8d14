/*
 * An empty class: it declares no fields, methods or validation.
 */
package com.elvomex.mpay.general.merchant.message.field;

public class ReturnPayno {
}
