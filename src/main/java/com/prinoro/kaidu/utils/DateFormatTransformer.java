package com.prinoro.kaidu.utils;

import org.simpleframework.xml.transform.Transform;

import java.text.DateFormat;
import java.util.Date;

/**
 * Reads and writes XML dates with the given format. DateFormat is not thread-safe, so every use
 * locks the format.
 */
public class DateFormatTransformer implements Transform<Date> {
    private final DateFormat mDateFormat;

    public DateFormatTransformer(DateFormat dateFormat) {
        mDateFormat = dateFormat;
    }

    @Override
    public Date read(String value) throws Exception {
        synchronized (mDateFormat) {
            return mDateFormat.parse(value);
        }
    }

    @Override
    public String write(Date value) throws Exception {
        synchronized (mDateFormat) {
            return mDateFormat.format(value);
        }
    }
}
