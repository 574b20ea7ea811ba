/*
 * Requests resources by name and matches each reply to its request. sendRequest tags every request
 * with a rolling sequence number and stores a PendingRequest in an LRU cache under that number's
 * decimal string. A reply on index 3 carries the same number as its type code; it is used to find
 * and remove the entry, log entries with a non-positive size, then pass the ResResult to the
 * callback or keep it. Index 1 reads the initial resource group listing.
 */
package unnamed;

public final class ResourceSession extends Connection2 {

	
	private boolean loaded = false;
	public boolean ready = false;
	private ResResult pendingResult;

	
	private LruCache cache;
	private byte requestSeq;
	public boolean initialized;

	
	public byte resultType;
	public short resultCode;
	public byte groupMode;
	public byte groupCount;
	public ResEntry[] groups;
	public byte subGroupCount;
	public ResEntry[] subGroups;

	public ResourceSession(int dummy) {
		super(255);
		// Holds at most 100 pending requests, keyed by sequence-number strings.
		cache = new LruCache(100);
		PacketDispatcher.initialize();
	}

	public final void requestOne(LabelTable callback, byte rmsId, String resName) {
		byte[] rmsIds = new byte[] { rmsId };
		String[] names = new String[] { resName };
		sendRequest(callback, (byte) 1, rmsIds, names);
	}

	/**
	 * Builds a list that repeats the same rmsId flag for each of count names; names must hold at
	 * least count entries.
	 */
	public final void requestWithFlags(LabelTable callback,
			byte count, byte flag, String[] names) {
		byte[] rmsIds = new byte[count];
		for (int i = 0; i < count; i++) {
			rmsIds[i] = flag;
		}
		sendRequest(callback, (byte) count, rmsIds, names);
	}

	private void sendRequest(LabelTable callback,
			byte count, byte[] rmsIds, String[] names) {
		ReaderState pkt = new ReaderState();
		pkt.setIndex(2);
		// The number is advanced modulo 125 and then incremented once more; starting from 0 the
		// keys run 2, 4, 6, and after 124 the next one wraps to 1.
		requestSeq = (byte) ((requestSeq + 1) % 125);
		pkt.setTypeCode(++requestSeq);

		// 存储待处理请求
		String key = new StringBuffer().append(requestSeq).toString();
		PendingRequest pending = new PendingRequest(this);
		pending.rmsIds = rmsIds;
		pending.resNames = names;
		pending.callback = callback;
		cache.put(key, pending);

		// 计算载荷大小
		short payloadSize = 2; // 类型字节 + count
		for (byte i = 0; i < count; i++) {
			payloadSize++;
			payloadSize += GameUtil.encodeUtf8WithLength(names[i]).length;
		}

		pkt.writeBytes(new byte[payloadSize]);
		pkt.writeByte((byte) 2);
		pkt.writeByte(count);

		for (byte i = 0; i < count; i++) {
			pkt.writeByte(rmsIds[i]);
			pkt.writeBytes(GameUtil.encodeUtf8WithLength(names[i]));
		}

		writeTo(pkt);
	}

	public final void onPacket(ReaderState pkt) {
		byte typeCode = pkt.getTypeCode();

		switch (pkt.getIndex() & 0xFF) {
		case 1: // 已初始化
			resultType = typeCode;
			// Only type code 1 carries a body; any other code just marks the session initialized.
			if (typeCode == 1) {
				pkt.readByte(); // 跳过
				pkt.readByte(); // 跳过
				resultCode = pkt.readShort();

				groupMode = pkt.readByte();
				// Both group lists are read only when groupMode is 0.
				if (groupMode == 0) {
					groupCount = pkt.readByte();
					groups = new ResEntry[groupCount];
					for (int i = 0; i < groupCount; i++) {
						groups[i] = new ResEntry(this, pkt);
					}

					subGroupCount = pkt.readByte();
					subGroups = new ResEntry[subGroupCount];
					for (int i = 0; i < subGroupCount; i++) {
						subGroups[i] = new ResEntry(this, pkt);
					}
				}
			}
			initialized = true;
			break;

		case 3: // 文件下载响应
			ResResult result = ResResult.parse(pkt);

			// 查找待处理请求
			String key = String.valueOf(typeCode);
			PendingRequest pending = (PendingRequest) cache.get(key);
			// The entry is removed right after lookup, so each sequence number is answered once.
			cache.remove(key);

			// 验证结果
			for (int i = 0; i < result.getCount(); i++) {
				// Files with a non-positive size are only logged; the result is still delivered
				// unchanged.
				if (result.getSizes()[i] <= 0) {
					Log.error(
							new StringBuffer("ResHandler.resDownloadFiles: Error rmsID = ")
									.append(pending.rmsIds[i])
									.append(",name = ").append(pending.resNames[i])
									.toString());
				}
			}

			// 调用回调函数或存储结果
			if (pending.callback != null) {
				pending.callback.handle(result);
			} else {
				pendingResult = result;
			}
			// ready is set both when a callback took the result and when it was stored.
			ready = true;
			break;
		}
	}
}
