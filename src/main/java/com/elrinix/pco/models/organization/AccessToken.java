/*
 * Holds an OAuth token grant as a model object, carries it between Android components through a
 * Parcel, and can rebuild the token response as JSON. The private Parcel constructor reads fields
 * in exactly the order writeToParcel writes them. generateRawTokenJson turns the stored fields
 * back into a snake_case JSON object. The id goes through setId so the BaseModel copy and the
 * local field hold the same value.
 */
package com.elrinix.pco.models.organization;

import android.os.Parcel;
import android.os.Parcelable;

import com.elrinix.pco.models.BaseModel;
import com.elrinix.pco.models.Parent;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessToken extends BaseModel implements Parcelable {

    private String id;
    private String type;

    private String accessToken;
    private String createdAt;
    private int expiresIn;
    private String refreshToken;
    private String scope;
    private String tokenType;

    @Override
    public boolean isIdAString() {
        return true;
    }

    @Override
    public void setId(String id) {
        // Passing the id up first keeps the BaseModel copy and this field equal; the Parcel
        // constructor also goes through here for that reason.
        super.setId(id);
        this.id = id;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    /**
     * No-op: a token records no parent.
     */
    public void setParent(Parent parent) {}

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setExpiresIn(int expiresIn) {
        this.expiresIn = expiresIn;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }

    public void setTokenType(String tokenType) {
        this.tokenType = tokenType;
    }

    @Override
    public String toString() {
        return "AccessToken{" +
                "id='" + id + '\'' +
                ", type='" + type + '\'' +
                ", accessToken='" + accessToken + '\'' +
                ", createdAt='" + createdAt + '\'' +
                ", expiresIn=" + expiresIn +
                ", refreshToken='" + refreshToken + '\'' +
                ", scope='" + scope + '\'' +
                ", tokenType='" + tokenType + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // This write order is the parcel layout; the private constructor must read the same fields
        // at the same positions, with expiresIn as the one int among the strings.
        parcel.writeString(id);
        parcel.writeString(type);
        parcel.writeString(accessToken);
        parcel.writeString(createdAt);
        parcel.writeInt(expiresIn);
        parcel.writeString(refreshToken);
        parcel.writeString(scope);
        parcel.writeString(tokenType);
    }

    public static final Parcelable.Creator<AccessToken> CREATOR = new Parcelable.Creator<AccessToken>() {
        @Override
        public AccessToken createFromParcel(Parcel parcel) {
            return new AccessToken(parcel);
        }

        @Override
        public AccessToken[] newArray(int size) {
            return new AccessToken[size];
        }
    };

    public AccessToken() {}

    /**
     * Mirrors writeToParcel step for step, so a new field has to be added at the same position in
     * both.
     */
    private AccessToken(Parcel parcel) {
        this();
        setId(parcel.readString());
        type = parcel.readString();
        accessToken = parcel.readString();
        createdAt = parcel.readString();
        expiresIn = parcel.readInt();
        refreshToken = parcel.readString();
        scope = parcel.readString();
        tokenType = parcel.readString();
    }

    /**
     * Builds an object keyed access_token, token_type, expires_in, refresh_token, scope and
     * created_at. Android's JSONObject.put removes the key when the value is null, so any unset
     * string field is absent from the output. expires_in is always present and is 0 if never set.
     */
    public String generateRawTokenJson() throws JSONException {
        JSONObject root = new JSONObject();
        root.put("access_token", accessToken);
        root.put("token_type", tokenType);
        root.put("expires_in", expiresIn);
        root.put("refresh_token", refreshToken);
        root.put("scope", scope);
        root.put("created_at", createdAt);
        return root.toString();
    }
}
