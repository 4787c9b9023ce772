package com.sellerex.id

class AvatarImageCallback(private val scidToken: String) :
  Function4<ByteArray, Int, Int, Int, Unit> {
  /**
   * No account check here; the token is passed on to the delegate instead.
   */
  override fun invoke(data: ByteArray, tag: Int, visibility: Int, status: Int) {
    SupercellId.delegate?.avatarImageData(data, tag, visibility, status, scidToken)
  }
}
