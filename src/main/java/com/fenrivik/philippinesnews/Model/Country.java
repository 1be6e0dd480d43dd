/*
 * Holds a country's name, code and flag URL, each empty rather than null until set; Gson fills
 * FlagUrl from the "Icon" key and the others from keys matching their field names.
 */
package com.fenrivik.philippinesnews.Model;

import com.google.gson.annotations.SerializedName;

public class Country {
    private String CountryName = "";
    private String CountryCode = "";
    @SerializedName("Icon")
    private String FlagUrl = "";

    public void setCountryName(String value) {
        this.CountryName = value;
    }

    public void setCountryCode(String value) {
        this.CountryCode = value;
    }

    public void setUrl(String value) {
        this.FlagUrl = value;

    }

    public String getCountryName() {
        return this.CountryName;
    }

    public String getCountryCode() {
        return this.CountryCode;
    }

    public String getFlagUrl() {
        return this.FlagUrl;
    }
}
