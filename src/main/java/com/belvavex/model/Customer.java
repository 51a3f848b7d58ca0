/*
 * Plain data holder with no behaviour of its own. Storage.toJson writes every declared field under
 * its own name, both for the body of the /customers request and for the saved copy, and
 * Storage.fromJson sets back only the fields whose names appear in the JSON. Renaming a field
 * therefore changes the key sent to and read from the server.
 */
package com.belvavex.model;

/**
 * A CLP customer: filled by the app before registerCustomer and rebuilt by CustomerHandler from
 * the server's answer.
 */
public class Customer {
	/**
	 * ClpConfig.customerEvent sends this value as "customerID" in every customer event, so it must
	 * come from the saved server answer.
	 */
	public int id;
	public int companyId;
	public String firstName;
	public String lastName;
	public String email;
	public String username;
	public String password;
	public String loginId;
	public String statusId;
	public String customerCode;
	public String externalId;
	public String phoneNumber;
	public String cellPhone;
	public String pushToken;
	public String addressLine1;
	public String addressLine2;
	public String city;
	public String state;
	public String postalCode;
	public String country;
	public String countryCode;
	public String status;
	public String type;
	public String createdDate;
	public String modifiedDate;
	public int active;
	public String lastLogin;
	public String ipAddress;
	public String lastActivity;
	public String gender;
	public String birthDate;
	public String age;
	public String occupationCode;
	public String interest;
	public String marketingOptIn;
	public String emailOptIn;
	public String smsOptIn;
	public String pushOptIn;
	public String newsOptIn;
	public String partnerOptIn;
	public String source;
	public String sourceDate;
	public String channel;
	public String channelDate;
	public String deviceId;
	public String deviceToken;
	public String deviceType;
	public String carrierCode;
	public String carrier;
	public String lastUpdate;
	public String verified;
}
