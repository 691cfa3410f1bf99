// Stand-in for the Bmob SDK (served by no registry): a failed query.
package cn.bmob.v3.exception;

public class BmobException extends Exception {

    public BmobException(String message, Throwable cause) {
        super(message, cause);
    }
}
