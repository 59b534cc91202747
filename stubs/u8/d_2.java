// Stand-in for the Open Measurement SDK's media position.
package u8;

public enum d_2 { STANDALONE }
