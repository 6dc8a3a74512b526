/*
 * Grid sizes a cover item may take, with NO_SHOW for codes that toMeasurement does not list.
 */
package com.tallevel.noticiasplay.portadas.domain.models

enum class Measurement {
    ONE_BY_ONE,
    ONE_ROW_TWO_COLUMNS,
    TWO_ROWS_ONE_COLUMN,
    ONE_ROW_THREE_COLUMNS,
    BANNER,
    TWO_BY_TWO,
    TWO_ROWS_THREE_COLUMNS,
    THREE_ROWS_TWO_COLUMNS,
    NO_SHOW
}
