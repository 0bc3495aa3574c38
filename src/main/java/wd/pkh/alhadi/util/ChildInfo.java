/*
 * Holds five string fields for one ayah, each read and written through its own getter and setter
 * with no checks. Every field is null until its setter runs. A setter given null stores null.
 * Nothing ties the fields to one another, so a caller may set any subset of them.
 */
package wd.pkh.alhadi.util;

/**
 * One ayah of a search result.
 */
public class ChildInfo {

    private String surat;
    private String ayat;
    private String arti;
    private String noAyat;
    private String arabGundul;

    public String getSurat() {
        return surat;
    }

    public void setSurat(String surat) {
        this.surat = surat;
    }

    public String getAyat() {
        return ayat;
    }

    public void setAyat(String ayat) {
        this.ayat = ayat;
    }

    public String getArti() {
        return arti;
    }

    public void setArti(String arti) {
        this.arti = arti;
    }

    public String getNoAyat() {
        return noAyat;
    }

    public void setNoAyat(String noAyat) {
        this.noAyat = noAyat;
    }

    public String getArabGundul() {
        return arabGundul;
    }

    public void setArabGundul(String arabGundul) {
        this.arabGundul = arabGundul;
    }
}
