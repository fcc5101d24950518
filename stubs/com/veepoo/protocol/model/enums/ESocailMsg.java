// Stands in for the watch SDK: the kind of a message, each with its switch on the watch.
package com.veepoo.protocol.model.enums;

public enum ESocailMsg {
    OTHER
}
