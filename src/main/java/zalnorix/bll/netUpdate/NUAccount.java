/*
 * Holds a single shared instance of the account details, which is created on first use. Its fields
 * can only be written through methods named after them.
 */
package zalnorix.bll.netUpdate;

/**
 * The user's account as the update server describes it in the hello reply (userinfo).
 */
public class NUAccount {

	private static NUAccount account;

	private String phone;
	private String email;
	private String realName;
	private String address1;
	private String address2;
	private String address3;
	private String username;

	/**
	 * The method is synchronized, so two threads asking at the same time still get the same
	 * instance.
	 */
	public static synchronized NUAccount getAccount() {
		if (account == null) {
			account = new NUAccount();
		}
		return account;
	}

	public void phone(String phone) {
		this.phone = phone;
	}

	public void email(String email) {
		this.email = email;
	}

	public void realName(String realName) {
		this.realName = realName;
	}

	public void address1(String address1) {
		this.address1 = address1;
	}

	public void address2(String address2) {
		this.address2 = address2;
	}

	public void address3(String address3) {
		this.address3 = address3;
	}

	public void username(String username) {
		this.username = username;
	}
}
