// Stand-in for the Bmob SDK (served by no registry): a row of a cloud table.
package cn.bmob.v3;

public class BmobObject {

    private String objectId;
    private String createdAt;

    public String getCreatedAt() {
        return createdAt;
    }
}
