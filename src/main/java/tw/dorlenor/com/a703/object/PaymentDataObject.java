/*
 * Carries one order's buyer contact details, identifiers, amount and card fields as plain strings
 * that are set and read one at a time. Every field starts as "", so the plain getters never return
 * null unless a setter was given null. The card getters store their input unchanged but return it
 * passed through Des.encrypt. Reading a card field therefore never gives back the text that was
 * set, and each read may throw whatever that call throws.
 */
package tw.dorlenor.com.a703.object;

import java.io.Serializable;

import tw.dorlenor.com.a703.tool.Des;

public class PaymentDataObject implements Serializable {

	private String aid = "";
	private String fb_id = "";
	private String cid = "";
	private String apid = "";
	private String moid = "";

	private String name = "";
	private String tel = "";
	private String email = "";
	private String address = "";
	private String memo = "";

	private String cpm_id = "";
	private String cpmc_id = "";

	/**
	 * Kept as text; nothing in this class parses or checks it as a number.
	 */
	private String sg_total = "";

	private String memo_option = "";
	private String card_number = "";
	private String card_check_code = "";
	private String card_expire = "";
	private String card_name = "";
	
	public String getMoid() {
		return moid;
	}

	public void setMoid(String moid) {
		this.moid = moid;
	}
	
	public String getSg_total() {
		return sg_total;
	}

	public void setSg_total(String sg_total) {
		this.sg_total = sg_total;
	}
	
	/**
	 * Des.encrypt runs on every call and nothing is cached, so two reads repeat the work; any
	 * exception it throws goes straight to the caller.
	 */
	public String getCard_name() throws Exception {
		return Des.encrypt(this.card_name);
	}

	public void setCard_name(String card_name) {
		this.card_name = card_name;
	}
	
	public String getAid() {
		return aid;
	}
	public void setAid(String aid) {
		this.aid = aid;
	}
	public String getFb_id() {
		return fb_id;
	}
	public void setFb_id(String fb_id) {
		this.fb_id = fb_id;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getApid() {
		return apid;
	}
	public void setApid(String apid) {
		this.apid = apid;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getTel() {
		return tel;
	}
	public void setTel(String tel) {
		this.tel = tel;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getMemo() {
		return memo;
	}
	public void setMemo(String memo) {
		this.memo = memo;
	}
	public String getCpm_id() {
		return cpm_id;
	}
	public void setCpm_id(String cpm_id) {
		this.cpm_id = cpm_id;
	}
	public String getCpmc_id() {
		return cpmc_id;
	}
	public void setCpmc_id(String cpmc_id) {
		this.cpmc_id = cpmc_id;
	}
	public String getMemo_option() {
		return memo_option;
	}
	public void setMemo_option(String memo_option) {
		this.memo_option = memo_option;
	}
	public String getCard_number() throws Exception {
		return Des.encrypt(this.card_number);
	}
	public void setCard_number(String card_number) {
		this.card_number = card_number;
	}
	public String getCard_check_code() throws Exception {
		return Des.encrypt(this.card_check_code);
	}
	public void setCard_check_code(String card_check_code) {
		this.card_check_code = card_check_code;
	}
	public String getCard_expire() throws Exception {
		return Des.encrypt(this.card_expire);
	}
	public void setCard_expire(String card_expire) {
		this.card_expire = card_expire;
	}

}
