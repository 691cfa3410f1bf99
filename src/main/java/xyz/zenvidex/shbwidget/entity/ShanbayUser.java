/*
 * A Gson-mapped user profile with id, user name, nick name, avatar URL and id2Num. Callers can
 * read only the nick name and avatar URL, while equality and hashing cover all five fields.
 */
package xyz.zenvidex.shbwidget.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

public final class ShanbayUser {

    @SerializedName("id")
    private String id;
    @SerializedName("username")
    private String userName;
    @SerializedName("nickname")
    private String nickName;
    @SerializedName("avatar_url")
    private String avatarUrl;
    /**
     * Unlike the String id2Num in CheckIn, this one is an int, so when the JSON lacks the key it
     * keeps the default 0.
     */
    @SerializedName("id_int")
    private int id2Num;

    public final String getNickName() {
        return nickName;
    }

    public final String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Equal only when all four strings match under Objects.equals (null matches null) and id2Num
     * is the same.
     */
    public boolean equals(Object other) {
        if (this != other) {
            if (other instanceof ShanbayUser) {
                ShanbayUser that = (ShanbayUser) other;
                if (Objects.equals(this.id, that.id) && Objects.equals(this.userName, that.userName) && Objects.equals(this.nickName, that.nickName) && Objects.equals(this.avatarUrl, that.avatarUrl) && this.id2Num == that.id2Num) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    /**
     * Uses the same multiplier-31 fold as CheckIn, over the four strings and then the int. With
     * four null strings and id2Num 3, the result is 3.
     */
    public int hashCode() {
        String idText = this.id;
        int result = (idText != null ? idText.hashCode() : 0) * 31;
        String text = this.userName;
        result = (result + (text != null ? text.hashCode() : 0)) * 31;
        text = this.nickName;
        result = (result + (text != null ? text.hashCode() : 0)) * 31;
        text = this.avatarUrl;
        return (result + (text != null ? text.hashCode() : 0)) * 31 + this.id2Num;
    }

    public String toString() {
        return "ShanbayUser(id=" + this.id + ", userName=" + this.userName + ", nickName=" + this.nickName + ", avatarUrl=" + this.avatarUrl + ", id2Num=" + this.id2Num + ")";
    }

}
