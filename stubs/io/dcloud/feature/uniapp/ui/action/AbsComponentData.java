// Stands in for the uni-app runtime: the data the host creates a component from.
package io.dcloud.feature.uniapp.ui.action;

public class AbsComponentData<T> {
}
