/*
 * Carries a search hit's ISBN and product id across Android parcels and builds the bookstore links
 * for it.
 */
package com.jaltatia.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.jaltatia.utils.Utils;

/**
 * Model class for the result found in the simple search.
 */
public class SimpleSearchResult implements Parcelable {
	
	public static final Creator<SimpleSearchResult> CREATOR = new Creator<SimpleSearchResult>() {
		@Override
		public SimpleSearchResult createFromParcel(final Parcel source) {
			return new SimpleSearchResult(source);
		}
		
		@Override
		public SimpleSearchResult[] newArray(final int size) {
			return new SimpleSearchResult[size];
		}
	};

    private String isbn;
    private int productId;

    /**
     * The no-argument constructor leaves isbn null and productId 0, which sends getUrlProduct to
     * the search link.
     */
    @SuppressWarnings("unused")
    protected SimpleSearchResult() {

    }

	public SimpleSearchResult(final String isbn, final int productId) {
		this.isbn = isbn;
		this.productId = productId;
	}
	
	public String getIsbn() {
		return isbn;
	}
	
	public String getCoverUrl() {
		return Utils.getCoverUrlFrom(isbn);
	}
	
	@Override
	public int describeContents() {
		return 0;
	}
	
	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// The write order, string then int, must match the order the parcel constructor reads.
		dest.writeString(isbn);
        dest.writeInt(productId);
	}
	
	protected SimpleSearchResult(final Parcel in) {
		this.isbn = in.readString();
        this.productId = in.readInt();
	}
	
	public String getUrlProduct() {
        // A positive id gives the product page path with the ISBN and the id; 0 or a negative id
        // falls back to a generic search by ISBN.
        return productId > 0? "https://m.bookstore.example/libro-title/" + isbn + "/" + productId :
                "https://m.bookstore.example/busqueda-generica?busqueda=" + isbn;
	}

    public String getUrlSearchSecondHand() {
        return "https://m.bookstore.example/busqueda-segunda-mano?busqueda=" + isbn;
    }
}
