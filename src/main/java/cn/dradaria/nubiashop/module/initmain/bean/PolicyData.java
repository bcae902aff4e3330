/*
 * Holds one policy article's integer ids and modified value, plus its title and content strings.
 */
package cn.dradaria.nubiashop.module.initmain.bean;

public class PolicyData {
   public int modified;
   public int node_id;
   public int article_id;
   public String title;
   public String content;
}
