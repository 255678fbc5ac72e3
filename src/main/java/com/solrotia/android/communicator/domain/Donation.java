/*
 * A plain data holder with public mutable fields and no behaviour. Callers fill it field by field,
 * and only id and sourceCode start with values other than the Java defaults.
 */
package com.solrotia.android.communicator.domain;

/**
 * One donation to the event; the fields match the Donations table columns. id is the table row id
 * and stays -1 until the donation is read back from the database; paymentId is the platform's id.
 * paymentDate is in milliseconds. sourceCode is "" where the platform gives none (Convio, RallyBound).
 */
public final class Donation
{
	public int id = -1;
	public int paymentId;
	public String donorName;
	public String donorCompany;
	public String donorCity;
	public String donorState;
	public String donorZip;
	public String donorCountry;
	public String donorEmail;
	public String donorPhone;
	public int amount;
	public long paymentDate;
	public String sourceCode = "";
	public int sourceCodeId;
	public String teamName;
	public String note;
	public int fee;
	public int status;
}
