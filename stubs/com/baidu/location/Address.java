// Stand-in for the Baidu location SDK's address of a fix (SDK not served).
package com.baidu.location;

public class Address {
    public final String city;
    public final String cityCode;

    public Address(String city, String cityCode) {
        this.city = city;
        this.cityCode = cityCode;
    }
}
