/*
 * Serializable bundle of member data in which map is the only field with a setter; the rest are
 * read through getters.
 */
package cn.dradaria.nubiashop.gson;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * The member centre: the member's rank and credit, the ranks and the benefits of each rank.
 */
public class MemberCenter implements Serializable {
    private List<Benefits> benefits;
    private Member member;
    private List<MemberRanks> memberRanks;
    /**
     * Declared as HashMap, not Map, so setMap takes only that concrete type; HashMap itself is
     * serializable.
     */
    private HashMap<String, String> map;
    private String message;

    public List<Benefits> getBenefits() {
        return benefits;
    }

    public Member getMember() {
        return member;
    }

    public List<MemberRanks> getMemberRanks() {
        return memberRanks;
    }

    public HashMap<String, String> getMap() {
        return map;
    }

    public void setMap(HashMap<String, String> map) {
        this.map = map;
    }

    public String getMessage() {
        return message;
    }

    /**
     * A static nested class, so it holds no reference to an enclosing MemberCenter and can be
     * serialized on its own.
     */
    public static class Member implements Serializable {
        /**
         * Credit is text, while the rank id is an int that reads 0 when unset.
         */
        private String credit;
        private int memberRankId;

        public String getCredit() {
            return credit;
        }

        public int getMemberRankId() {
            return memberRankId;
        }
    }
}
