/*
 * Holds one constant string of country names for the sign-up picker, in alphabetical English order
 * with a comma and a space between entries. Splitting it on the commas and trimming each piece
 * gives one name per country.
 */
package com.selnotro.books.common;

/**
 * The country names offered by the sign-up country picker, in English, separated by commas
 * (ViewSignUp splits and sorts them). No name contains a comma.
 */
public class CountryList {

	/**
	 * The string has no trailing separator, so a split yields exactly one entry per country, with
	 * "Afghanistan" first and "Zimbabwe" last. Every entry after the first keeps a leading space
	 * unless the split pattern or a trim removes it. Names with spaces or hyphens, such as
	 * Guinea-Bissau or Saint Vincent and the Grenadines, stay single entries. A new name goes in
	 * its alphabetical place, uses the same separator and must not contain a comma, or it would
	 * split into two entries.
	 */
	public static final String countryNames = "Afghanistan, Albania, Algeria, Andorra, Angola, Antigua and Barbuda, "
			+ "Argentina, Armenia, Australia, Austria, Azerbaijan, Bahamas, Bahrain, Bangladesh, Barbados, "
			+ "Belarus, Belgium, Belize, Benin, Bhutan, Bolivia, Bosnia and Herzegovina, Botswana, Brazil, "
			+ "Brunei, Bulgaria, Burkina Faso, Burundi, Cambodia, Cameroon, Canada, Cape Verde, "
			+ "Central African Republic, Chad, Chile, China, Colombia, Comoros, Costa Rica, Croatia, Cuba, "
			+ "Cyprus, Czech Republic, Democratic Republic of the Congo, Denmark, Djibouti, Dominica, "
			+ "Dominican Republic, East Timor, Ecuador, Egypt, El Salvador, Equatorial Guinea, Eritrea, "
			+ "Estonia, Eswatini, Ethiopia, Fiji, Finland, France, Gabon, Gambia, Georgia, Germany, Ghana, "
			+ "Greece, Grenada, Guatemala, Guinea, Guinea-Bissau, Guyana, Haiti, Honduras, Hong Kong, Hungary, "
			+ "Iceland, India, Indonesia, Iran, Iraq, Ireland, Israel, Italy, Ivory Coast, Jamaica, Japan, "
			+ "Jordan, Kazakhstan, Kenya, Kiribati, Kosovo, Kuwait, Kyrgyzstan, Laos, Latvia, Lebanon, "
			+ "Lesotho, Liberia, Libya, Liechtenstein, Lithuania, Luxembourg, Madagascar, Malawi, Malaysia, "
			+ "Maldives, Mali, Malta, Marshall Islands, Mauritania, Mauritius, Mexico, Micronesia, Moldova, "
			+ "Monaco, Mongolia, Montenegro, Morocco, Mozambique, Myanmar, Namibia, Nauru, Nepal, "
			+ "Netherlands, New Zealand, Nicaragua, Niger, Nigeria, North Korea, North Macedonia, Norway, "
			+ "Oman, Pakistan, Palau, Palestine, Panama, Papua New Guinea, Paraguay, Peru, Philippines, "
			+ "Poland, Portugal, Qatar, Republic of the Congo, Romania, Russia, Rwanda, Saint Kitts and Nevis, "
			+ "Saint Lucia, Saint Vincent and the Grenadines, Samoa, San Marino, Sao Tome and Principe, "
			+ "Saudi Arabia, Senegal, Serbia, Seychelles, Sierra Leone, Singapore, Slovakia, Slovenia, "
			+ "Solomon Islands, Somalia, South Africa, South Korea, South Sudan, Spain, Sri Lanka, Sudan, "
			+ "Suriname, Sweden, Switzerland, Syria, Taiwan, Tajikistan, Tanzania, Thailand, Togo, Tonga, "
			+ "Trinidad and Tobago, Tunisia, Turkey, Turkmenistan, Tuvalu, Uganda, Ukraine, "
			+ "United Arab Emirates, United Kingdom, United States, Uruguay, Uzbekistan, Vanuatu, "
			+ "Vatican City, Venezuela, Vietnam, Yemen, Zambia, Zimbabwe";
}
