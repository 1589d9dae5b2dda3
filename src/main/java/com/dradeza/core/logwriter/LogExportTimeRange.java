/*
 * Holds an optional start day and end day as plain strings, which LogWriter's export later parses
 * as yyyy-MM-dd. The fields are filled through a builder that takes Time values, raw strings, or a
 * count of days ending today. Time and lastDays both produce that zero-padded yyyy-MM-dd shape.
 * Nothing is checked here: an untouched builder yields two nulls, and malformed text is only
 * rejected when parsed at export.
 */
package com.dradeza.core.logwriter;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class LogExportTimeRange {
    private final String startDate;
    private final String endDate;

    private LogExportTimeRange(Builder builder) {
        this.startDate = builder.startDate;
        this.endDate = builder.endDate;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Time {
        private final int year;
        private final int month;
        private final int day;

        public Time(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public String toDateString() {
            // Fields are formatted as given, with no range check, so a month of 13 yields text
            // that the strict parser in LogWriter later rejects.
            return String.format(Locale.US, "%04d-%02d-%02d", year, month, day);
        }
    }

    public static final class Builder {
        /**
         * Each conversion reuses argument 1, giving a four-digit year, then a two-digit month and
         * a two-digit day of the same Date.
         */
        private static final String PATTERN = "%1$tY-%1$tm-%1$td";
        private String startDate;
        private String endDate;

        public Builder singleDay(Time day) {
            if (day == null) {
                return this;
            }
            String value = day.toDateString();
            this.startDate = value;
            this.endDate = value;
            return this;
        }

        /**
         * Raw strings are stored unparsed; LogWriter.parseDay turns invalid or blank ones into
         * null.
         */
        public Builder singleDay(String day) {
            this.startDate = day;
            this.endDate = day;
            return this;
        }

        public Builder range(Time start, Time end) {
            // A null side stays null, and the export then mirrors the other side, so range(x,
            // null) exports a single day.
            this.startDate = start == null ? null : start.toDateString();
            this.endDate = end == null ? null : end.toDateString();
            return this;
        }

        public Builder range(String startDate, String endDate) {
            this.startDate = startDate;
            this.endDate = endDate;
            return this;
        }

        public Builder lastDays(int days) {
            // Zero or negative counts leave any earlier start and end unchanged.
            if (days <= 0) {
                return this;
            }
            Calendar calendar = Calendar.getInstance();
            Date end = calendar.getTime();
            // Stepping back days-1 makes the range include today: lastDays(1) is today only, and
            // lastDays(3) starts two days back.
            calendar.add(Calendar.DAY_OF_MONTH, -(days - 1));
            Date start = calendar.getTime();
            this.startDate = String.format(Locale.US, PATTERN, start);
            this.endDate = String.format(Locale.US, PATTERN, end);
            return this;
        }

        public LogExportTimeRange build() {
            return new LogExportTimeRange(this);
        }
    }
}
