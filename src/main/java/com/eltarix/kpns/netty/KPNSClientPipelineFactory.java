/*
 * Builds the Netty pipeline of the push connection. Incoming bytes are cut into varint32-length
 * frames and parsed as KC2DM messages before they reach the handler. Outgoing messages are encoded
 * to protobuf bytes and then given their varint32 length prefix.
 */
package com.eltarix.kpns.netty;

import android.content.Context;

import com.eltarix.kpns.KC2DMProtocol.KC2DMProtocol.KC2DM;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;
import org.jboss.netty.handler.codec.protobuf.ProtobufDecoder;
import org.jboss.netty.handler.codec.protobuf.ProtobufEncoder;
import org.jboss.netty.handler.codec.protobuf.ProtobufVarint32FrameDecoder;
import org.jboss.netty.handler.codec.protobuf.ProtobufVarint32LengthFieldPrepender;

/**
 * Pipeline of the push connection: varint32 length framing both ways, the KC2DM protobuf codec
 * and the KPNSClientHandler that KPNSManager.openNetwork looks up by class.
 */
public class KPNSClientPipelineFactory implements ChannelPipelineFactory {

	private final Context context;
	private final ClientBootstrap bootstrap;

	public KPNSClientPipelineFactory(final Context context, final ClientBootstrap bootstrap) {
		this.context = context;
		this.bootstrap = bootstrap;
	}

	/**
	 * Each call builds new handlers, so no handler state is shared between pipelines.
	 */
	public ChannelPipeline getPipeline() throws Exception {
		ChannelPipeline pipeline = Channels.pipeline();
		pipeline.addLast("frameDecoder", new ProtobufVarint32FrameDecoder());
		pipeline.addLast("protobufDecoder", new ProtobufDecoder(KC2DM.getDefaultInstance()));
		// Writes pass the handlers from last to first, so protobufEncoder must stay after this
		// prepender: it turns messages into bytes before the length is added.
		pipeline.addLast("frameEncoder", new ProtobufVarint32LengthFieldPrepender());
		pipeline.addLast("protobufEncoder", new ProtobufEncoder());
		pipeline.addLast("handler", new KPNSClientHandler(context, bootstrap));
		return pipeline;
	}
}
