/*
 * Holds a cart's amount, freight, freight note and available payment methods, with the total
 * worked out on each read rather than taken from a stored value.
 */
package tw.dorlenor.com.a703.object;

import java.util.ArrayList;
import java.util.List;

public class ShoppingCartAmountObject {

	private String amount = "0";
	private String freight = "0";
	private String freightInfo = "";
	private String totalAmount = "0";

	private List<BranchPayMathodObject> payment = new ArrayList<BranchPayMathodObject>();

	public String getFreightInfo() {
		return freightInfo;
	}

	public void setFreightInfo(String freightInfo) {
		this.freightInfo = freightInfo;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getFreight() {
		return freight;
	}

	public void setFreight(String freight) {
		this.freight = freight;
	}

	/**
	 * Ignores the totalAmount field and adds the two parsed values on every call, e.g. amount
	 * "120" and freight "60" give "180". A non-integer string in either one throws
	 * NumberFormatException.
	 */
	public String getTotalAmount() {
		return Integer.toString(Integer.parseInt(amount) + Integer.parseInt(freight));
	}

	public void setTotalAmount(String totalAmount) {
		this.totalAmount = totalAmount;
	}

	/**
	 * Returns the list held here, not a copy, so changes made through it show up in this object.
	 */
	public List<BranchPayMathodObject> getPayment() {
		return payment;
	}

	public void setPayment(List<BranchPayMathodObject> payment) {
		this.payment = payment;
	}

}
