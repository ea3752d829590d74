/*
 * Caches date/time Format objects in two thread-safe maps. Style requests are first resolved to a
 * SimpleDateFormat pattern string per date style, time style and locale. Every request then goes
 * through getPatternFormat, which keys the finished formatter on pattern, time zone and locale and
 * builds missing ones through the subclass's createFormat. Null time zones and locales fall back
 * to the JVM defaults before keys are built, so a null and the default share one entry.
 */
package com.common.log;

import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

abstract class FormatCache<F extends Format> {

    /** 存放时间格式化对象 */
    private final ConcurrentMap<CacheKey, F> formats = new ConcurrentHashMap<CacheKey, F>(7);

    /**
     * Maps (dateStyle, timeStyle, locale) to a pattern; the time zone is left out because the
     * pattern text does not depend on it.
     */
    private final ConcurrentMap<CacheKey, String> patterns = new ConcurrentHashMap<CacheKey, String>(7);

    /**
     * Either style may be null to ask for a time-only or date-only pattern, but not both: with
     * both null, timeStyle.intValue() throws NullPointerException.
     */
    public F getStyledFormat(final Integer dateStyle, final Integer timeStyle, final TimeZone timeZone, Locale locale) {
        if (locale == null) {
            locale = Locale.getDefault();
        }
        CacheKey key = new CacheKey(dateStyle, timeStyle, locale);
        String pattern = patterns.get(key);
        if (pattern == null) {
            try {
                SimpleDateFormat formatter = (SimpleDateFormat)
                        (dateStyle == null ?
                                DateFormat.getTimeInstance(timeStyle.intValue(), locale) :
                                (timeStyle == null ? DateFormat.getDateInstance(dateStyle.intValue(), locale) :
                                        DateFormat.getDateTimeInstance(dateStyle.intValue(), timeStyle.intValue(), locale)));
                pattern = formatter.toPattern();
                String previous = patterns.putIfAbsent(key, pattern);
                if (previous != null) {
                    pattern = previous;
                }
            } catch (final ClassCastException ex) {
                // Raised when the platform's DateFormat for this locale is not a SimpleDateFormat,
                // since then no pattern string can be read from it.
                throw new IllegalArgumentException("No date time pattern for locale: " + locale);
            }
        }
        return getPatternFormat(pattern, timeZone, locale);
    }

    /**
     * Creates a formatter instance using the specified pattern, time zone
     * and locale.
     *
     * @param pattern  {@link java.text.SimpleDateFormat} compatible pattern, not null
     * @param timeZone time zone, not null
     * @param locale   locale, not null
     * @return a pattern based date/time formatter
     */

    protected abstract F createFormat(String pattern, TimeZone timeZone, Locale locale);

    public F getPatternFormat(final String pattern, final TimeZone timeZone, final Locale locale) {
        if (pattern == null) {
            throw new NullPointerException("pattern must not be null");
        }
        TimeZone timeZone_final = timeZone;
        Locale locale_final = locale;
        if (timeZone_final == null) {
            timeZone_final = TimeZone.getDefault();
        }
        if (locale_final == null) {
            locale_final = Locale.getDefault();
        }
        CacheKey key = new CacheKey(pattern, timeZone_final, locale_final);
        Format format = this.formats.get(key);
        if (format == null) {
            //time format
            F fastDateFormat = createFormat(pattern, timeZone_final, locale_final);
            // Concurrent misses may each build a formatter; putIfAbsent returns the one stored
            // first, and the fresh one is discarded so all callers share a single instance.
            format = this.formats.putIfAbsent(key, fastDateFormat);
            if (format == null) {
                format = fastDateFormat;
            }
        }
        return (F) format;
    }

    /**
     * Inner class to act as a cache key.
     */
    private static class CacheKey {
        private final Object[] values;
        private int hash;

        public CacheKey(final Object... values) {
            this.values = values;
        }

        @Override
        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof CacheKey)) {
                return false;
            }
            return Arrays.equals(this.values, ((CacheKey) obj).values);
        }

        @Override
        public int hashCode() {
            // The hash is computed on first use and stored; a result of 0 is simply recomputed on
            // each call. Null elements are skipped, so (null, 2, loc) and (2, null, loc) hash
            // alike, while equals, which compares element by element, still tells them apart.
            // Example: element hashes 2 and 3 give 0*7+2=2, then 2*7+3=17.
            if (this.hash == 0) {
                int result = 0;
                for (final Object value : this.values) {
                    if (value != null) {
                        result = result * 7 + value.hashCode();
                    }
                }
                this.hash = result;
            }
            return this.hash;
        }
    }
}
