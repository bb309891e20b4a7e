/*
 * Joins a Product with the score of a Result into a search result that Android can pass in a
 * Parcel. The public constructor derives imageUrl through Utils.getCoverUrlFrom and copies the
 * rest. writeToParcel and the private Parcel constructor, reached through CREATOR, move the same
 * values in one fixed order after the superclass data.
 */
package com.jaltatia.rest.responses;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltatia.models.SimpleSearchResult;
import com.jaltatia.rest.Result;
import com.jaltatia.utils.Utils;

public class SearchBookResult extends SimpleSearchResult implements Parcelable {

	private static final int EBOOK_PRODUCT_TYPE = 9;

	private final String imageUrl;
	private final String title;
	private final String author;
	private final String publisher;
	private final String synopsis;
	private final int productType;
	private final int score;

	public SearchBookResult(Result result, Product product) {
		super(product.isbn, product.idProduct);
		imageUrl = Utils.getCoverUrlFrom(product.imageName);
		title = product.title;
		author = product.author;
		publisher = product.publisher;
		synopsis = product.synopsis;
		productType = product.productType;
		score = result.getScore();
	}

	/**
	 * Reads in the order writeToParcel writes: superclass data, score, imageUrl, title, author,
	 * publisher, synopsis, productType. Changing one side alone misaligns every later value.
	 */
	private SearchBookResult(Parcel in) {
		super(in);
		score = in.readInt();
		imageUrl = in.readString();
		title = in.readString();
		author = in.readString();
		publisher = in.readString();
		synopsis = in.readString();
		productType = in.readInt();
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String getTitle() {
		return title;
	}

	public boolean isEbook() {
		return productType == EBOOK_PRODUCT_TYPE;
	}

	@Override public int describeContents() {
		return 0;
	}

	@Override public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);

		dest.writeInt(score);
		dest.writeString(imageUrl);
		dest.writeString(title);
		dest.writeString(author);
		dest.writeString(publisher);
		dest.writeString(synopsis);
		dest.writeInt(productType);
	}

	@Override
	public String getUrlSearchSecondHand() {
		// Builds the second-hand search address by appending the title to the busqueda query
		// parameter.
		return "https://m.bookshop.example/busqueda-segunda-mano?busqueda=" + title;
	}

	public static final Creator<SearchBookResult> CREATOR = new Creator<SearchBookResult>() {

		public SearchBookResult createFromParcel(Parcel source) {
			return new SearchBookResult(source);
		}

		public SearchBookResult[] newArray(int size) {
			return new SearchBookResult[size];
		}
	};
}
