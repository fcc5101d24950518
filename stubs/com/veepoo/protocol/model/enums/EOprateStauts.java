// Stands in for the watch SDK: the outcome of an operation on the watch.
package com.veepoo.protocol.model.enums;

public enum EOprateStauts {
    SUCCESS, FAIL
}
