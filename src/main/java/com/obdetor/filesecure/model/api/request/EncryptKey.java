/*
 * Holds an encoded key and its digest together with key length, block length and an algorithm
 * code, and registers hyphenated XML aliases for the key and the two lengths.
 */
package com.obdetor.filesecure.model.api.request;

import com.obdetor.filesecure.model.api.PojoXmlConvertable;

import mapper.XmlMapper;

public class EncryptKey implements PojoXmlConvertable
{

  private String encKey;

  private String digest;

  private long keyLength;

  private long blockLength;

  private long algo;

  /**
   * Fixes keyLength and blockLength at 16 and algo at 2; none of these three fields has a setter,
   * so only this constructor gives them values.
   */
  public EncryptKey(String aEncKey, String aDigest)
  {
    this.encKey = aEncKey;
    this.digest = aDigest;
    keyLength = 16L;
    blockLength = 16L;
    algo = 2L;
  }
  
  /**
   * Leaves every field at its Java default, null strings and zero for the lengths and algo, and no
   * setter can change the numeric ones afterwards.
   */
  public EncryptKey()
  {
  }

  /**
   * @return the algo
   */
  public long getAlgo()
  {
    return algo;
  }

  /**
   * @return the blockLength
   */
  public long getBlockLength()
  {
    return blockLength;
  }

  /**
   * @return the digest
   */
  public String getDigest()
  {
    return digest;
  }

  /**
   * @return the encKey
   */
  public String getEncKey()
  {
    return encKey;
  }

  /**
   * @return the keyLength
   */
  public long getKeyLength()
  {
    return keyLength;
  }

  public void registerAliases(XmlMapper aXstream)
  {
    aXstream.aliasField(getClass(), "encKey", "enc-key");
    aXstream.aliasField(getClass(), "keyLength", "key-length");
    aXstream.aliasField(getClass(), "blockLength", "block-length");
  }

  /**
   * @param aDigest
   *          the digest to set
   */
  public void setDigest(String aDigest)
  {
    this.digest = aDigest;
  }

  /**
   * @param aEncKey
   *          the encKey to set
   */
  public void setEncKey(String aEncKey)
  {
    this.encKey = aEncKey;
  }
}
