// Stands in for the watch SDK: a function the watch has, or has switched on or off.
package com.veepoo.protocol.model.enums;

public enum EFunctionStatus {
    SUPPORT, SUPPORT_OPEN, SUPPORT_CLOSE
}
