package com.syviren.model;

import lombok.Data;

/**
 * One read value of a device at a capture time, filled by getitemvalue.
 */
@Data
public class AmrRead {
    private String fieldName;
    /**
     * Held as text, whatever type the read value has.
     */
    private String fieldValue;
}
