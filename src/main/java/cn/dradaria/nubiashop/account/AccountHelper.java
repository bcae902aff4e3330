/*
 * Turns a numeric account error code into an Android string resource id in a single static lookup.
 * Several codes can share one message. Any code not listed, including AccountErrorCode.SUCCESS,
 * falls through to the default id the caller supplies.
 */
package cn.dradaria.nubiashop.account;

import cn.dradaria.nubiashop.R;

public class AccountHelper {

    /**
     * Returns an R.string id, not text. For example, getErrorMsgId(2010, d) returns
     * user_name_register_already, the same as 2009, while getErrorMsgId(9999, d) returns d
     * unchanged.
     */
    public static int getErrorMsgId(int error, int defMsgId) {
        switch (error) {
            case AccountErrorCode.ERROR_2000:
                return R.string.account_error;
            case AccountErrorCode.ERROR_2008:
                return R.string.login_account_input_error;
            // 2008 and 2128 are separate cases that map to the same message.
            case AccountErrorCode.ERROR_2128:
                return R.string.login_account_input_error;
            case AccountErrorCode.ERROR_2001:
                return R.string.password_error;
            case AccountErrorCode.ERROR_2009:
            case AccountErrorCode.ERROR_2010:
                return R.string.user_name_register_already;
            case AccountErrorCode.ERROR_2011:
                return R.string.user_name_not_already;
            case AccountErrorCode.ERROR_2012:
                return R.string.section_register_by_mobile_number_error;
            case AccountErrorCode.ERROR_2013:
            case AccountErrorCode.ERROR_2014:
                return R.string.phone_number_register_already;
            case AccountErrorCode.ERROR_2015:
                return R.string.phone_number_no_register_error;
            case AccountErrorCode.ERROR_2016:
                return R.string.user_not_already;
            case AccountErrorCode.ERROR_2004:
                return R.string.section_register_by_email_email_error;
            case AccountErrorCode.ERROR_2005:
            case AccountErrorCode.ERROR_2006:
                return R.string.email_already_register;
            case AccountErrorCode.ERROR_2007:
                return R.string.email_no_register_error;
            case AccountErrorCode.ERROR_2003:
                return R.string.safe_answer_error;
            case AccountErrorCode.ERROR_1500:
                return R.string.param_error;
            // Four codes in the 1500s collapse into one generic system message; 1503 is not
            // listed, so it returns defMsgId.
            case AccountErrorCode.ERROR_1501:
            case AccountErrorCode.ERROR_1502:
            case AccountErrorCode.ERROR_1504:
            case AccountErrorCode.ERROR_1505:
                return R.string.system_error;
            // This is the verification-code failure message. 2040 and 2041 further down return the
            // same resource, so a change to this message affects both groups.
            case AccountErrorCode.ERROR_2024:
            case AccountErrorCode.ERROR_2025:
            case AccountErrorCode.ERROR_2026:
                return R.string.cache_code_error;
            case AccountErrorCode.ERROR_2022:
                return R.string.send_ems_high_frequency;
            case AccountErrorCode.ERROR_2021:
            case AccountErrorCode.ERROR_2027:
                return R.string.send_ems_number_max;
            case AccountErrorCode.ERROR_2023:
                return R.string.send_ems_failed;
            case AccountErrorCode.ERROR_2030:
            case AccountErrorCode.ERROR_2028:
                return R.string.send_email_failed;
            // Three codes share the avatar-upload failure text.
            case AccountErrorCode.ERROR_2103:
            case AccountErrorCode.ERROR_2104:
            case AccountErrorCode.ERROR_2105:
                return R.string.update_avatar_fail;
            case AccountErrorCode.ERROR_2102:
                return R.string.account_token_expired;
            case AccountErrorCode.ERROR_2033:
                return R.string.send_email_high_frequency;
            case AccountErrorCode.ERROR_2040:
            case AccountErrorCode.ERROR_2041:
                return R.string.cache_code_error;
            // Unknown codes are neither logged nor rejected; the result is whatever fallback id
            // the caller passed.
            default:
                return defMsgId;
        }
    }
}
