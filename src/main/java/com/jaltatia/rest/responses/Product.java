/*
 * Immutable catalogue item whose public final fields are set once by the constructor.
 * SearchBookResult copies them: it hands isbn and idProduct to SimpleSearchResult, turns imageName
 * into a cover URL and compares productType with 9 to detect ebooks.
 */
package com.jaltatia.rest.responses;

public class Product {
    public final int idProduct;
    public final String isbn;
    public final String imageName;
    public final String title;
    public final String author;
    public final String publisher;
    public final String synopsis;
    public final int productType;

    public Product(int idProduct, String isbn, String imageName, String title, String author, String publisher, String synopsis, int productType) {
        this.idProduct = idProduct;
        this.isbn = isbn;
        this.imageName = imageName;
        this.title = title;
        this.author = author;
        this.publisher = publisher;
        this.synopsis = synopsis;
        this.productType = productType;
    }
}
