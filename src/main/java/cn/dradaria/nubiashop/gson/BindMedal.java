package cn.dradaria.nubiashop.gson;

/**
 * Holds a member rank's numeric id, its name and a URL string.
 */
public class BindMedal {

	/**
	 * An int, so it reads 0 until set.
	 */
	private int memberRankId;
	private String memberRank;
	private String rankurl;

	public int getMemberRankId() {
		return memberRankId;
	}

	public void setMemberRankId(int memberRankId) {
		this.memberRankId = memberRankId;
	}

	public String getMemberRank() {
		return memberRank;
	}

	public void setMemberRank(String memberRank) {
		this.memberRank = memberRank;
	}

	public String getRankurl() {
		return rankurl;
	}

	public void setRankurl(String rankurl) {
		this.rankurl = rankurl;
	}

}
