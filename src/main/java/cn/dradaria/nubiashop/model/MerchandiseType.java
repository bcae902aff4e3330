/*
 * Names the product kinds by integer code, with OTHER standing for -1 and for any code parseType
 * does not recognize.
 */
package cn.dradaria.nubiashop.model;

public enum MerchandiseType {
    ENTITY(0),
    VIRTUAL(1),
    SUIT(2),
    GROUP_PURCHASE(3),
    GROUP_PURCHASE_ADVANCE_PAYMENT(4),
    PANIC_BUYING(5),
    GIFT(6),
    GENERAL_GROUP_PURCHASE(7),
    INCREASE(8),
    OTHER(-1);
    int typeCode;

    MerchandiseType(int typeCode) {
        this.typeCode = typeCode;
    }

    public int getTypeCode() {
        return typeCode;
    }

    @Override
    public String toString() {
        // Prints the numeric code rather than the constant name, e.g. GIFT prints as "6", which is
        // what Merchandise.toString shows for its type.
        return String.valueOf(typeCode);
    }

    /**
     * Maps 0 to 8 back to their constants; any other value, -1 included, falls to default and
     * yields OTHER, so parseType(t.getTypeCode()) returns t for every constant.
     */
    public static MerchandiseType parseType(int typeCode) {
        MerchandiseType type;
        switch (typeCode) {
            case 0:
                type = ENTITY;
                break;
            case 1:
                type = VIRTUAL;
                break;
            case 2:
                type = SUIT;
                break;
            case 3:
                type = GROUP_PURCHASE;
                break;
            case 4:
                type = GROUP_PURCHASE_ADVANCE_PAYMENT;
                break;
            case 5:
                type = PANIC_BUYING;
                break;
            case 6:
                type = GIFT;
                break;
            case 7:
                type = GENERAL_GROUP_PURCHASE;
                break;
            case 8:
                type = INCREASE;
                break;
            default:
                type = OTHER;
                break;
        }
        return type;
    }
}
