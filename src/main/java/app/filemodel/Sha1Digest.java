/*
 * Wraps a SHA-1 MessageDigest: feed bytes with update, then finish returns the 20-byte hash and,
 * as MessageDigest.digest does, resets for reuse.
 */
package app.filemodel;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1Digest {
    MessageDigest digest;
    public Sha1Digest(){
        try{
            this.digest=MessageDigest.getInstance("SHA-1");
            this.digest.reset();
        }catch(NoSuchAlgorithmException e){
            e.printStackTrace();
        }
    }

    public byte[] finish(){
        return digest.digest();
    }
    public void update(byte[] buffer,int offset,int len){
        digest.update(buffer,offset,len);
    }
}
