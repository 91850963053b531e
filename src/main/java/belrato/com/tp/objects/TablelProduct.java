/*
 * Holds seven string properties of a product: identifier, name, thumbnail and full URLs, price,
 * validity and category, each with a plain getter and setter. Nothing is validated or converted,
 * so price and validity stay strings and any field reads null until set.
 */
package belrato.com.tp.objects;

public class TablelProduct {

    private String matID;
    private String matName, matThumbURL, matURL;
    private String matPrice;
    private String matValidity;
    private String matCategory;

    /**
     * Calls Object's constructor only; every field starts null.
     */
    public TablelProduct() {
        super();

    }

    public String getMatID() {
        return matID;
    }

    public void setMatID(String matID) {
        this.matID = matID;
    }

    public String getMatName() {
        return matName;
    }

    public void setMatName(String matName) {
        this.matName = matName;
    }

    public String getMatThumbURL() {
        return matThumbURL;
    }

    public void setMatThumbURL(String matThumbURL) {
        this.matThumbURL = matThumbURL;
    }

    public String getMatURL() {
        return matURL;
    }

    public void setMatURL(String matURL) {
        this.matURL = matURL;
    }

    public String getMatPrice() {
        return matPrice;
    }

    public void setMatPrice(String matPrice) {
        this.matPrice = matPrice;
    }

    public String getMatValidity() {
        return matValidity;
    }

    public void setMatValidity(String matValidity) {
        this.matValidity = matValidity;
    }

    public String getMatCategory() {
        return matCategory;
    }

    public void setMatCategory(String matCategory) {
        this.matCategory = matCategory;
    }
}
