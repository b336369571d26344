package com.evdavan.sdk.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 字符串工具: emptiness, phone/email checks and masking, id-number sex, regex extraction.
 */
public final class StringUtil {

    /** Country id of mainland China in the country-code list. */
    private static final String CHINA_COUNTRY_ID = "1";

    private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
    private static final Pattern CHINA_PHONE = Pattern.compile("^1\\d{10}$");
    private static final Pattern PHONE = Pattern.compile("^\\d{5,15}$");

    private StringUtil() {
    }

    public static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }

    public static boolean isEmail(String s) {
        return s != null && EMAIL.matcher(s.trim()).matches();
    }

    public static boolean isValidEmail(String s) {
        return isEmail(s);
    }

    /** A mainland mobile number: 11 digits starting with 1. */
    public static boolean isPhoneNumber(String s) {
        return s != null && CHINA_PHONE.matcher(s.trim()).matches();
    }

    /** A phone number of the given country: mainland rules for China, else 5 to 15 digits. */
    public static boolean isPhoneNumber(String countryId, String phone) {
        if (countryId == null || CHINA_COUNTRY_ID.equals(countryId)) {
            return isPhoneNumber(phone);
        }
        return phone != null && PHONE.matcher(phone.trim()).matches();
    }

    public static boolean isValidPhone(String countryId, String phone) {
        return isPhoneNumber(countryId, phone);
    }

    /** "13812345678" -> "138****5678"; numbers of 7 digits or fewer keep only the last 4 unmasked. */
    public static String maskPhone(String phone) {
        if (isEmpty(phone)) {
            return phone;
        }
        int len = phone.length();
        if (len > 7) {
            return phone.substring(0, 3) + "****" + phone.substring(len - 4);
        }
        if (len > 4) {
            return "****" + phone.substring(len - 4);
        }
        return phone;
    }

    /** "abcdef@x.com" -> "a***f@x.com"; a name of 2 or fewer characters keeps its first. */
    public static String maskEmail(String email) {
        if (isEmpty(email)) {
            return email;
        }
        int at = email.indexOf('@');
        if (at <= 0) {
            return email;
        }
        String name = email.substring(0, at);
        String masked = name.length() > 2 ? name.charAt(0) + "***" + name.charAt(name.length() - 1) : name.charAt(0) + "***";
        return masked + email.substring(at);
    }

    /** An account name for display: emails and phones masked. */
    public static String formatAccount(String account) {
        return isEmail(account) ? maskEmail(account) : maskPhone(account);
    }

    /** 1 male, 2 female, from the sex digit of an 18- or 15-digit id number; 0 when unknown. */
    public static int getSexFromIdNumber(String idNumber) {
        if (idNumber == null) {
            return 0;
        }
        String id = idNumber.trim();
        char c;
        if (id.length() == 18) {
            c = id.charAt(16);
        } else if (id.length() == 15) {
            c = id.charAt(14);
        } else {
            return 0;
        }
        if (!Character.isDigit(c)) {
            return 0;
        }
        return (c - '0') % 2 == 1 ? 1 : 2;
    }

    /** The first match of regex in input, or null. */
    public static String extractFirst(String regex, String input) {
        return match(regex, input, false);
    }

    /** The first match of regex in input (case-insensitive when ignoreCase), or null. */
    public static String match(String regex, String input, boolean ignoreCase) {
        if (regex == null || input == null) {
            return null;
        }
        Matcher m = Pattern.compile(regex, ignoreCase ? Pattern.CASE_INSENSITIVE : 0).matcher(input);
        return m.find() ? m.group() : null;
    }
}
