package com.sellerex.id

class AvatarImageCallback(private val avatar: String?) :
  Function4<ByteArray, Int, Int, Int, Unit> {
  /**
   * The avatar string asked for is passed on, so the delegate can match the reply.
   */
  override fun invoke(data: ByteArray, size: Int, width: Int, height: Int) {
    SupercellId.delegate?.avatarImageData(data, size, width, height, avatar)
  }
}
