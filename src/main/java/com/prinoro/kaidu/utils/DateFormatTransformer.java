/*
 * Lets Simple XML read and write Date fields as text in the single DateFormat handed to the
 * constructor.
 */
package com.prinoro.kaidu.utils;

import org.simpleframework.xml.transform.Transform;

import java.text.DateFormat;
import java.util.Date;

/**
 * Reads and writes XML dates with the given format.
 */
public class DateFormatTransformer implements Transform<Date> {
    /**
     * Every read and write uses this one object, and DateFormat is not synchronized, so one
     * transformer should not be shared across threads.
     */
    private final DateFormat mDateFormat;

    public DateFormatTransformer(DateFormat dateFormat) {
        mDateFormat = dateFormat;
    }

    @Override
    public Date read(String value) throws Exception {
        return mDateFormat.parse(value);
    }

    @Override
    public String write(Date value) throws Exception {
        return mDateFormat.format(value);
    }
}
