/*
 * Integer codes that AccountHelper.getErrorMsgId switches on to pick a user-facing string
 * resource. SUCCESS is zero, and every other code lies in the 1500s or 2000s. Each non-SUCCESS
 * constant is a case label in that switch, so two constants with the same value would stop it
 * compiling.
 */
package cn.dradaria.nubiashop.account;

public interface AccountErrorCode {

    int SUCCESS = 0;

    int ERROR_1500 = 1500;

    int ERROR_1501 = 1501;

    int ERROR_1502 = 1502;

    int ERROR_1505 = 1505;

    int ERROR_1504 = 1504;

    int ERROR_2000 = 2000;

    int ERROR_2003 = 2003;

    int ERROR_2004 = 2004;

    int ERROR_2005 = 2005;

    int ERROR_2006 = 2006;

    int ERROR_2007 = 2007;

    int ERROR_2102 = 2102;

    int ERROR_2008 = 2008;

    int ERROR_2009 = 2009;

    int ERROR_2010 = 2010;

    int ERROR_2011 = 2011;

    int ERROR_2012 = 2012;

    int ERROR_2013 = 2013;

    int ERROR_2014 = 2014;

    int ERROR_2015 = 2015;

    int ERROR_2016 = 2016;

    int ERROR_2128 = 2128;

    int ERROR_2001 = 2001;

    int ERROR_2021 = 2021;

    int ERROR_2022 = 2022;

    int ERROR_2023 = 2023;

    int ERROR_2027 = 2027;

    int ERROR_2028 = 2028;

    int ERROR_2025 = 2025;

    int ERROR_2026 = 2026;

    int ERROR_2024 = 2024;

    int ERROR_2030 = 2030;

    int ERROR_2033 = 2033;

    int ERROR_2103 = 2103;

    int ERROR_2104 = 2104;

    int ERROR_2105 = 2105;

    int ERROR_2041 = 2041;

    int ERROR_2040 = 2040;
}
