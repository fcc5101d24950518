// Stands in for the watch SDK: what the watch supports, and how much it keeps.
package com.veepoo.protocol.model.datas;

import com.veepoo.protocol.model.enums.EFunctionStatus;

/**
 * Holds six values fixed by the constructor and returns each unchanged from its getter; no value
 * here comes from a watch.
 */
public class FunctionDeviceSupportData {
    private final EFunctionStatus newCalcSport, precisionSleep;
    private final int wathcDay, weatherStyle, contactMsgLength, allMsgLength;

    public FunctionDeviceSupportData(EFunctionStatus newCalcSport, EFunctionStatus precisionSleep, int wathcDay,
                                     int weatherStyle, int contactMsgLength, int allMsgLength) {
        this.newCalcSport = newCalcSport;
        this.precisionSleep = precisionSleep;
        this.wathcDay = wathcDay;
        this.weatherStyle = weatherStyle;
        this.contactMsgLength = contactMsgLength;
        this.allMsgLength = allMsgLength;
    }

    public EFunctionStatus getNewCalcSport() {
        return newCalcSport;
    }

    public EFunctionStatus getPrecisionSleep() {
        return precisionSleep;
    }

    public int getWathcDay() {
        return wathcDay;
    }

    public int getWeatherStyle() {
        return weatherStyle;
    }

    public int getContactMsgLength() {
        return contactMsgLength;
    }

    public int getAllMsgLength() {
        return allMsgLength;
    }
}
