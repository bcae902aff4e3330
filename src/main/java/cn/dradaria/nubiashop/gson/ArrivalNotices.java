/*
 * Holds a list of arrival notices and renders them as a compact sid-to-status string.
 */
package cn.dradaria.nubiashop.gson;

import java.util.List;

public class ArrivalNotices {
	
	private List<ArrivalNotice> result;

	public List<ArrivalNotice> getResult() {
		return result;
	}

	public void setResult(List<ArrivalNotice> result) {
		this.result = result;
	}
	
	/**
	 * For sids 3 and 5 with statuses 1 and 0 this gives "{3:1,5:0}"; an empty list gives "{}".
	 */
	public String getString(){
		StringBuilder sb = new StringBuilder();
		sb.append("{");
		for (ArrivalNotice an : result){
			if(sb.length() > 1){
				sb.append(",");
			}
			sb.append(an.getSid());
			sb.append(":");
			sb.append(an.getStatus());
		}
		sb.append("}");
		return sb.toString();
	}
	
}
