// Stand-in for the PrimeDatePicker library's BackgroundShapeType: not the real library. The shape
// drawn behind picked days in the stand-in date picker.
package com.aminography.primedatepicker.common;

public enum BackgroundShapeType {
    CIRCLE,
    ROUND_SQUARE
}
