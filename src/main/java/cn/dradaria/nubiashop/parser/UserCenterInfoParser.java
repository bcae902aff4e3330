package cn.dradaria.nubiashop.parser;

/**
 * Parses exactly like UserCenterNormalParser, so its result is the error description.
 */
public class UserCenterInfoParser extends UserCenterNormalParser {
    //Nothing to do ;
}
