/*
 * Serializable choice of how a location is shown: hidden, city, or university.
 */
package com.cyvolio.shortvideolib.location;

import java.io.Serializable;

public enum XlpsLocationType implements Serializable {
    LOCATION_NOT_SHOW,
    LOCATION_CITY,
    LOCATION_UNIVERSITY
}
