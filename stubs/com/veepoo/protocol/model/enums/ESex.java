// Stands in for the watch SDK: the person's sex.
package com.veepoo.protocol.model.enums;

public enum ESex {
    MAN
}
