/*
 * Two date pattern strings: a colon-separated API timestamp and a day-month-year display form.
 */
package app.filemodel;

public enum  DateFormatPattern {
    API_FORMAT("yyyy:MM:dd:HH:mm:ss"),
    LAST_VIEWED_FORMAT("dd MMM yyyy");

    private String pattern;

    DateFormatPattern(String pattern){ this.pattern=pattern; }

    public String getPattern(){ return pattern; }
}
